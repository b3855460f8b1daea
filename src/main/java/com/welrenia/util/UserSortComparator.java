/*
 * Orders users by their sort-letter string. Only a value exactly equal to "@" sorts first and only
 * "#" sorts last; all other values use natural string order.
 */
package com.welrenia.util;

import com.welrenia.bean.User;

import java.util.Comparator;

/**
 * 根据User的Sortletters进行两个Users之间进行比较的方法
 */

public class UserSortComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		User user1 = (User) o1;
		User user2 = (User) o2;
		return compareUsers(user1, user2);

	}

	/**
	 * 自定义比较的方法
	 */
	public int compareUsers(User user1, User user2) {
		// Equal strings return 0 first, so two "@" users or two "#" users tie instead of both
		// claiming first place.
		if (user1.getSortLetters().equals(user2.getSortLetters())) {
			return 0;
		}
		// 以@开头的排在最前，以#开头的排在最后
		if (user1.getSortLetters().equals("@") || user2.getSortLetters().equals("#")) {
			return -1;
		} else if (user1.getSortLetters().equals("#") || user2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return user1.getSortLetters().compareTo(user2.getSortLetters());
		}
	}
}
