/*
 * Plain holder for one category node's columns, each kept as a String with a matching getter and
 * setter, with no checks or conversion.
 */
package com.quasavia.nm.db;

public class Category {
	/* Category columns */
		String nodeID;
		String nodeAliasPath;
		String nodeName;
		String nodeParentID;
		/**
		 * Level, order and child count are strings too, so callers must parse them; a null or
		 * non-numeric value is stored and returned unchanged.
		 */
		String nodeLevel;
		String nodeOrder;
		String nodeChildNodesCount;
		String nodeImage;
		/**
		 * isBubble is a String rather than a boolean, so whatever text was stored comes back
		 * as-is.
		 */
		String isBubble;
		String categoryClassName;
		String documentMenuRedirectUrl;
		
		/**
		 * Each accessor only reads or replaces its field; a setter given null stores null, and
		 * every field is null until set.
		 */
		public String getNodeID() {
			return nodeID;
		}
		public void setNodeID(String nodeID) {
			this.nodeID = nodeID;
		}
		public String getNodeAliasPath() {
			return nodeAliasPath;
		}
		public void setNodeAliasPath(String nodeAliasPath) {
			this.nodeAliasPath = nodeAliasPath;
		}
		public String getNodeName() {
			return nodeName;
		}
		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}
		public String getNodeParentID() {
			return nodeParentID;
		}
		public void setNodeParentID(String nodeParentID) {
			this.nodeParentID = nodeParentID;
		}
		public String getNodeLevel() {
			return nodeLevel;
		}
		public void setNodeLevel(String nodeLevel) {
			this.nodeLevel = nodeLevel;
		}
		public String getNodeOrder() {
			return nodeOrder;
		}
		public void setNodeOrder(String nodeOrder) {
			this.nodeOrder = nodeOrder;
		}
		public String getNodeChildNodesCount() {
			return nodeChildNodesCount;
		}
		public void setNodeChildNodesCount(String nodeChildNodesCount) {
			this.nodeChildNodesCount = nodeChildNodesCount;
		}
		public String getNodeImage() {
			return nodeImage;
		}
		public void setNodeImage(String nodeImage) {
			this.nodeImage = nodeImage;
		}
		public String getIsBubble() {
			return isBubble;
		}
		public void setIsBubble(String isBubble) {
			this.isBubble = isBubble;
		}
		public String getCategoryClassName() {
			return categoryClassName;
		}
		public void setCategoryClassName(String categoryClassName) {
			this.categoryClassName = categoryClassName;
		}
		public String getDocumentMenuRedirectUrl() {
			return documentMenuRedirectUrl;
		}
		public void setDocumentMenuRedirectUrl(String documentMenuRedirectUrl) {
			this.documentMenuRedirectUrl = documentMenuRedirectUrl;
		}
		
		
}
