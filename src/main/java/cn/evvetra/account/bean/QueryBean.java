/*
 * Carries the time range, tag and account filters, sort order and keyword for a data query. clone
 * and copy move all six fields between instances, and equals compares them, so callers can keep a
 * previous query and detect a change.
 */
package cn.evvetra.account.bean;

/**
 * 数据查询策略实体
 */
public class QueryBean {

    // 查询起始时间
    public long startTime;

    // 查询结束时间
    public long endTime;

    // 过滤标签
    public String filterTag = null;

    // 过滤账户
    public String filterAccount = null;

    // 排序参数
    public String orderBy = null;

    // 搜索关键词
    public String keyword = null;

    /**
     * Copies field by field; the String fields share references, but strings are immutable, so the
     * copy never changes when the original is edited.
     */
    public QueryBean clone() {
        QueryBean query = new QueryBean();
        query.startTime = this.startTime;
        query.endTime = this.endTime;
        query.filterTag = this.filterTag;
        query.filterAccount = this.filterAccount;
        query.orderBy = this.orderBy;
        query.keyword = this.keyword;
        return query;
    }

    /**
     * Overwrites all six fields in place, so code holding this instance sees the new values.
     */
    public void copy(QueryBean query) {
        this.startTime = query.startTime;
        this.endTime = query.endTime;
        this.filterTag = query.filterTag;
        this.filterAccount = query.filterAccount;
        this.orderBy = query.orderBy;
        this.keyword = query.keyword;
    }

    @Override
    public boolean equals(Object object) {
        // result starts from whether the time range matches; each later check can only clear it,
        // never set it back to true.
        boolean result;
        QueryBean target = (QueryBean) object;
        if (this.startTime == target.startTime && this.endTime == target.endTime) {
            result = true;
        } else {
            result = false;
        }
        // A null field equals only a null field: with both filterTag null and equal times the
        // result stays true, but "a" against null gives false.
        if (this.filterTag == null) {
            if (target.filterTag != null) {
                result = false;
            }
        } else {
            if (!this.filterTag.equals(target.filterTag)) {
                result = false;
            }
        }
        if (this.filterAccount == null) {
            if (target.filterAccount != null) {
                result = false;
            }
        } else {
            if (!this.filterAccount.equals(target.filterAccount)) {
                result = false;
            }
        }
        if (this.orderBy == null) {
            if (target.orderBy != null) {
                result = false;
            }
        } else {
            if (!this.orderBy.equals(target.orderBy)) {
                result = false;
            }
        }
        if (this.keyword == null) {
            if (target.keyword != null) {
                result = false;
            }
        } else {
            if (!this.keyword.equals(target.keyword)) {
                result = false;
            }
        }
        return result;
    }
}
