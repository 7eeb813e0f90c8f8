package entity;

public class ReviewInfo {
	private String review_number;
	private String review_state;
	private String review_submit_date;
	private String name;
	private String phonenumber;
	private String carnumber;
	private String cartype;

	public String getReview_number() {
		return review_number;
	}

	public void setReview_number(String review_number) {
		this.review_number = review_number;
	}

	public String getReview_state() {
		return review_state;
	}

	public void setReview_state(String review_state) {
		this.review_state = review_state;
	}

	public String getReview_submit_date() {
		return review_submit_date;
	}

	public void setReview_submit_date(String review_submit_date) {
		this.review_submit_date = review_submit_date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
}
