package entity;

import java.io.Serializable;

public class CarInfo implements Serializable {
	private String cid;
	private String pid;
	private String pname;
	private String lid;
	private String letter;
	private String licPlate;
	private String ctypeid;
	private String ctype;
	private String ccolor;
	private String cinsuranceid;
	private String cinsurance;
	private String bydate;
	private String carpic;
	private String posttime;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getLicPlate() {
		return licPlate;
	}

	public void setLicPlate(String licPlate) {
		this.licPlate = licPlate;
	}

	public String getCtypeid() {
		return ctypeid;
	}

	public void setCtypeid(String ctypeid) {
		this.ctypeid = ctypeid;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getCcolor() {
		return ccolor;
	}

	public void setCcolor(String ccolor) {
		this.ccolor = ccolor;
	}

	public String getCinsuranceid() {
		return cinsuranceid;
	}

	public void setCinsuranceid(String cinsuranceid) {
		this.cinsuranceid = cinsuranceid;
	}

	public String getCinsurance() {
		return cinsurance;
	}

	public void setCinsurance(String cinsurance) {
		this.cinsurance = cinsurance;
	}

	public String getBydate() {
		return bydate;
	}

	public void setBydate(String bydate) {
		this.bydate = bydate;
	}

	public String getCarpic() {
		return carpic;
	}

	public void setCarpic(String carpic) {
		this.carpic = carpic;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}
}
