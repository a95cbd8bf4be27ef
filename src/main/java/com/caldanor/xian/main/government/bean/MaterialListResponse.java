/*
 * Nests a parsed reply: data holds ItemBasicInfo (the ids, codes and names of the item, its
 * organisation, region and form) and the MaterialItem list that MaterialAdapter shows.
 * MaterialItem adds the selected and pic flags, which MaterialAdapter.removePicture clears
 * together.
 */
package com.caldanor.xian.main.government.bean;

import java.util.List;

/**
 * The reply of getPermission as the online application reads it: the item's basic information and
 * the materials to hand in.
 */
public class MaterialListResponse {
	/**
	 * There is no default here, so a reply without data leaves null, and getData().getMaterials()
	 * needs a null check.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private ItemBasicInfo itemBasicInfo;
		/**
		 * Also has no default and may be null; MaterialAdapter.getCount calls size() on whatever
		 * list it is given.
		 */
		private List<MaterialItem> materials;

		public ItemBasicInfo getItemBasicInfo() {
			return itemBasicInfo;
		}

		public void setItemBasicInfo(ItemBasicInfo itemBasicInfo) {
			this.itemBasicInfo = itemBasicInfo;
		}

		public List<MaterialItem> getMaterials() {
			return materials;
		}

		public void setMaterials(List<MaterialItem> materials) {
			this.materials = materials;
		}

		/**
		 * Every field is text, with the upper-case names used as they stand.
		 */
		public static class ItemBasicInfo {
			private String ITEM_ID;
			private String ITEM_CODE;
			private String ITEM_NAME;
			private String TYPE;
			private String ORG_CODE;
			private String ORG_NAME;
			private String REGION_CODE;
			private String REGION_NAME;
			private String FORM_ID;
			private String FORM_NAME;

			public String getITEM_ID() {
				return ITEM_ID;
			}

			public void setITEM_ID(String ITEM_ID) {
				this.ITEM_ID = ITEM_ID;
			}

			public String getITEM_CODE() {
				return ITEM_CODE;
			}

			public void setITEM_CODE(String ITEM_CODE) {
				this.ITEM_CODE = ITEM_CODE;
			}

			public String getITEM_NAME() {
				return ITEM_NAME;
			}

			public void setITEM_NAME(String ITEM_NAME) {
				this.ITEM_NAME = ITEM_NAME;
			}

			public String getTYPE() {
				return TYPE;
			}

			public void setTYPE(String TYPE) {
				this.TYPE = TYPE;
			}

			public String getORG_CODE() {
				return ORG_CODE;
			}

			public void setORG_CODE(String ORG_CODE) {
				this.ORG_CODE = ORG_CODE;
			}

			public String getORG_NAME() {
				return ORG_NAME;
			}

			public void setORG_NAME(String ORG_NAME) {
				this.ORG_NAME = ORG_NAME;
			}

			public String getREGION_CODE() {
				return REGION_CODE;
			}

			public void setREGION_CODE(String REGION_CODE) {
				this.REGION_CODE = REGION_CODE;
			}

			public String getREGION_NAME() {
				return REGION_NAME;
			}

			public void setREGION_NAME(String REGION_NAME) {
				this.REGION_NAME = REGION_NAME;
			}

			public String getFORM_ID() {
				return FORM_ID;
			}

			public void setFORM_ID(String FORM_ID) {
				this.FORM_ID = FORM_ID;
			}

			public String getFORM_NAME() {
				return FORM_NAME;
			}

			public void setFORM_NAME(String FORM_NAME) {
				this.FORM_NAME = FORM_NAME;
			}
		}

		/** A material; selected and pic tell that a photo of it is attached. */
		public static class MaterialItem {
			/**
			 * MaterialAdapter passes ID to its position listener when the row's upload button is
			 * tapped.
			 */
			private String ID;
			private String NAME;
			/**
			 * The key MaterialAdapter hands to the host's removePic each time a file of this
			 * material is removed.
			 */
			private String MATERIAL_CODE;

			public String getID() {
				return ID;
			}

			public void setID(String ID) {
				this.ID = ID;
			}

			public String getNAME() {
				return NAME;
			}

			public void setNAME(String NAME) {
				this.NAME = NAME;
			}

			public String getMATERIAL_CODE() {
				return MATERIAL_CODE;
			}

			public void setMATERIAL_CODE(String MATERIAL_CODE) {
				this.MATERIAL_CODE = MATERIAL_CODE;
			}

			/**
			 * Both start false; MaterialAdapter only ever sets them to false, always together.
			 */
			private boolean selected;
			private boolean pic;

			public boolean isSelected() {
				return selected;
			}

			public void setSelected(boolean selected) {
				this.selected = selected;
			}

			public boolean isPic() {
				return pic;
			}

			public void setPic(boolean pic) {
				this.pic = pic;
			}
		}
	}
}
