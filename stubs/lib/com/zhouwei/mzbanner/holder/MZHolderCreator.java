/*
 * Stand-in for the MZBannerView library (com.zhouwei.mzbanner): makes a holder for each page.
 */
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
	VH createViewHolder();
}
