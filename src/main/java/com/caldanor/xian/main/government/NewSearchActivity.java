package com.caldanor.xian.main.government;

import com.caldanor.xian.main.common.SearchHomeActivity;

/**
 * The search of the home page's news icon: the same search of the portal's contents.
 */
public class NewSearchActivity extends SearchHomeActivity {
}
