package entity;

public class InsuranceCompanyInfo {
	private String iid;
	private String itel;
	private String iName;
	private String iPicurl;
	private String iLocation;

	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public String getItel() {
		return itel;
	}

	public void setItel(String itel) {
		this.itel = itel;
	}

	public String getiName() {
		return iName;
	}

	public void setiName(String iName) {
		this.iName = iName;
	}

	public String getiPicurl() {
		return iPicurl;
	}

	public void setiPicurl(String iPicurl) {
		this.iPicurl = iPicurl;
	}

	public String getiLocation() {
		return iLocation;
	}

	public void setiLocation(String iLocation) {
		this.iLocation = iLocation;
	}
}
