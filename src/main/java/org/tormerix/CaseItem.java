package org.tormerix;

/**
 * 案例：与资讯的字段相同
 */
public class CaseItem extends NewsItem {
}
