package com.lanrenor.server.sayitsmart;

/**
 * A two-level dependency of a Say It Smart plugin: the input formats and,
 * for each, the output formats it can be said in; or the output formats and,
 * for each, the filesets that can say it. The first child of a parent is its
 * default.
 */
public class SayItSmartDependency {

	private final String[] parents;
	private final String[][] children;

	/**
	 * @param parents the parent names, the first being the default.
	 * @param children the children of each parent, in the order of the parents.
	 */
	public SayItSmartDependency(String[] parents, String[][] children) {
		// The two arrays must line up one to one, so 2 parents need exactly 2 child lists. A
		// single child list may itself be null.
		if (parents == null || children == null || parents.length != children.length) {
			throw new IllegalArgumentException("A Say It Smart dependency needs one list of children per parent.");
		}
		// The arrays are cloned on the way in and out, so callers cannot change the stored lists.
		this.parents = parents.clone();
		this.children = new String[children.length][];
		for (int i = 0; i < children.length; i++) {
			this.children[i] = (children[i] == null) ? null : children[i].clone();
		}
	}

	/**
	 * @return the parent names, the first being the default.
	 */
	public String[] getParents() {
		return parents.clone();
	}

	/**
	 * @param parent a parent name.
	 * @return the children of the parent, the first being the default; null
	 *         if there is no such parent.
	 */
	public String[] getChildren(String parent) {
		for (int i = 0; i < parents.length; i++) {
			// Matching is case-sensitive. With duplicate parent names, the first one wins.
			if (parents[i].equals(parent)) {
				// A parent whose children are null gives null, the same answer as a parent that
				// does not exist.
				return (children[i] == null) ? null : children[i].clone();
			}
		}
		return null;
	}
}
