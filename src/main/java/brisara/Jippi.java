/*
 * A plain value pair; the no-argument form gives empty text and zero.
 */
package brisara;

/**
 * 実費負担分の一項目: 内容と金額(円)。
 */
public class Jippi {
	String naiyou;
	int kingaku;

	public Jippi(){
		this("", 0);
	}

	public Jippi(String naiyou, int kingaku){
		this.naiyou = naiyou;
		this.kingaku = kingaku;
	}
}
