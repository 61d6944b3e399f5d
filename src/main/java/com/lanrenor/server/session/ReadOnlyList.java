package com.lanrenor.server.session;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of a call's history that its readers cannot change. An absent
 * history reads as an empty list.
 */
public class ReadOnlyList extends AbstractList<String> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> list;

	public ReadOnlyList(List<String> list) {
		// A null list becomes a new empty one, so get and size never see null. Any other list is
		// kept as given, not copied, so later changes to it show through.
		this.list = list == null ? new ArrayList<String>() : list;
	}

	@Override
	public String get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
