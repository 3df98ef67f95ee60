/*
 * Pairs two LoadRequest nodes with an int order held in final fields. OrderComparator sorts on
 * that order, and toString joins all three with slashes.
 */
package app.sort;

import app.load.LoadRequest;

/**
 * 用于存放两个请求结点与其顺序值的映射关系
 */
public final class OrderedNodePair {

	public final LoadRequest first;
	public final LoadRequest second;
	public final int order;

	public OrderedNodePair(LoadRequest first, LoadRequest second, int order) {
		this.first = first;
		this.second = second;
		this.order = order;
	}

	@Override
	public String toString() {
		return first + "/" + second + "/" + order;
	}

}
