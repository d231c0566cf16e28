// Stand-in for LitePal's org.litepal.crud.ClusterQuery (LitePal ORM, not served by any registry here):
// the query that DataSupport.where(...) returns.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	private final String[] conditions;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	public <T> List<T> find(Class<T> modelClass) {
		return Store.find(modelClass, conditions, "id", null);
	}

	public <T> T findFirst(Class<T> modelClass) {
		List<T> list = Store.find(modelClass, conditions, "id", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> T findLast(Class<T> modelClass) {
		List<T> list = Store.find(modelClass, conditions, "id DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public int count(Class<?> modelClass) {
		return Store.count(modelClass, conditions);
	}
}
