/*
 * Orders any two objects by the lowercased String.valueOf text of each, so getSign sorts keys
 * case-insensitively.
 */
package com.obnoto.util;

import java.util.Comparator;

/**
 * 忽略大小写的字符串比较器
 */
public class ComparatorUser implements Comparator  {
		public int compare(Object element1, Object element2) {
		      String lstr1 = String.valueOf(element1).toLowerCase();
		      String lstr2 = String.valueOf(element2).toLowerCase();
		      return lstr1.compareTo(lstr2);
		   }

}
