package com.caldanor.xian.main.user.model;

import com.caldanor.xian.base.bean.StateResponse;

import java.util.List;

/**
 * The user's evaluations (getEvaluationList): state 1 on success, 0 with a message on failure.
 */
public class EvaluationListResponse extends StateResponse {
	private List<EvaluationItem> data;

	public List<EvaluationItem> getData() {
		return data;
	}

	public void setData(List<EvaluationItem> data) {
		this.data = data;
	}

	/** One evaluation of a matter: its name, the text, the level (1 to 5) and the date. */
	public static class EvaluationItem {
		private String ITEM_NAME;
		private String EVALUATE_CONTENT;
		private int STAR_LEVEL;
		private String EVALUATE_DATE;

		public String getITEM_NAME() {
			return ITEM_NAME;
		}

		public void setITEM_NAME(String ITEM_NAME) {
			this.ITEM_NAME = ITEM_NAME;
		}

		public String getEVALUATE_CONTENT() {
			return EVALUATE_CONTENT;
		}

		public void setEVALUATE_CONTENT(String EVALUATE_CONTENT) {
			this.EVALUATE_CONTENT = EVALUATE_CONTENT;
		}

		public int getSTAR_LEVEL() {
			return STAR_LEVEL;
		}

		public void setSTAR_LEVEL(int STAR_LEVEL) {
			this.STAR_LEVEL = STAR_LEVEL;
		}

		public String getEVALUATE_DATE() {
			return EVALUATE_DATE;
		}

		public void setEVALUATE_DATE(String EVALUATE_DATE) {
			this.EVALUATE_DATE = EVALUATE_DATE;
		}
	}
}
