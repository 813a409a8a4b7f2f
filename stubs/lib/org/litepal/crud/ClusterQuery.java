/*
 * Small stand-in replacement for the LitePal library's ClusterQuery (not the library itself),
 * written for this project: the query built by DataSupport.where / DataSupport.select.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	private final String[] columns;
	private final String[] conditions;

	ClusterQuery(String[] columns, String[] conditions) {
		this.columns = columns;
		this.conditions = conditions;
	}

	/** Rows matching the conditions (a where clause with ? placeholders, then its arguments), in id order. */
	public <T> List<T> find(Class<T> modelClass) {
		// Always id order with no limit here; LitePal's ClusterQuery also chains order, limit and
		// offset before find.
		return DataSupport.query(modelClass, columns, conditions, "id", null);
	}
}
