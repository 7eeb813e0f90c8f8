package entity;

public class DriveSchoolInfo {
	private String jxid;
	private String jxName;
	private String jxTel;
	private String jxLocation;
	private String jxPicture;

	public String getJxid() {
		return jxid;
	}

	public void setJxid(String jxid) {
		this.jxid = jxid;
	}

	public String getJxName() {
		return jxName;
	}

	public void setJxName(String jxName) {
		this.jxName = jxName;
	}

	public String getJxTel() {
		return jxTel;
	}

	public void setJxTel(String jxTel) {
		this.jxTel = jxTel;
	}

	public String getJxLocation() {
		return jxLocation;
	}

	public void setJxLocation(String jxLocation) {
		this.jxLocation = jxLocation;
	}

	public String getJxPicture() {
		return jxPicture;
	}

	public void setJxPicture(String jxPicture) {
		this.jxPicture = jxPicture;
	}
}
