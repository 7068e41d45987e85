/*
 * Parses a comma-separated code list into integers, trimming spaces and skipping empty pieces; for
 * example " 61, ,63" gives [61, 63].
 */
package brisara;

import java.util.ArrayList;

/**
 * 事業所。syuruis はサービス種類コードの一覧。
 */
public class Office {
	ArrayList<Integer> syuruis = new ArrayList<Integer>();

	/**
	 * codes はカンマ区切りのサービス種類コード(例 "61,63")。
	 */
	public Office(String codes){
		for(String s : codes.split(",")){
			String code = s.trim();
			if(code.length() > 0){
				syuruis.add(Integer.valueOf(code));
			}
		}
	}
}
