/*
 * Models one page of a commission bill listing: paging counters plus a list of groups, each
 * pairing a date string with the bill entries under it. The nested static classes form three
 * levels: BillEntity, CommissionTotalList and BillInfo. All three are plain holders with no
 * constructors, so int fields start at 0 and list and string fields at null until set. toString
 * walks the first two levels for logging.
 */
package com.midalor.worker.entity;

import java.util.List;

/**
 * @description: 账单实体
 */
public class BillEntity {
    /**
     * Paging values are stored as given. Nothing checks that PageIndex falls within PageCount or
     * that the list size matches PageSize.
     */
    int PageCount;
    int PageSize;
    int PageIndex;
    List<CommissionTotalList> CommissionTotalList;

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int pageCount) {
        PageCount = pageCount;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    /**
     * Returns the held list itself, so changes made through it alter this entity; it is null if
     * never set.
     */
    public List<CommissionTotalList> getCommissionTotalList() {
        return CommissionTotalList;
    }

    public void setCommissionTotalList(
            List<CommissionTotalList> commissionTotalList) {
        CommissionTotalList = commissionTotalList;
    }

    @Override
    public String toString() {
        // The list part is rendered by List.toString, which calls each group's toString below.
        return "BillEntity [PageCount=" + PageCount + ", PageSize=" + PageSize
                + ", PageIndex=" + PageIndex + ", CommissionTotalList="
                + CommissionTotalList + "]";
    }

    public static class CommissionTotalList {
        String date;
        List<BillInfo> list;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<BillInfo> getList() {
            return list;
        }

        public void setList(List<BillInfo> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            // BillInfo has no toString of its own, so its entries print as class name and hash
            // code.
            return "CommissionTotalList [date=" + date + ", list=" + list + "]";
        }

        public static class BillInfo {
            String CommTotalID;
            String Type;
            String SourceCode;
            String BusinessOrderID;
            /**
             * Amount and date are text, so a total must be parsed before it can be added to
             * others.
             */
            String TotalAmount;
            String CreateDate;

            public String getCommTotalID() {
                return CommTotalID;
            }

            public void setCommTotalID(String commTotalID) {
                CommTotalID = commTotalID;
            }

            public String getType() {
                return Type;
            }

            public void setType(String type) {
                Type = type;
            }

            public String getSourceCode() {
                return SourceCode;
            }

            public void setSourceCode(String sourceCode) {
                SourceCode = sourceCode;
            }

            public String getBusinessOrderID() {
                return BusinessOrderID;
            }

            public void setBusinessOrderID(String businessOrderID) {
                BusinessOrderID = businessOrderID;
            }

            public String getTotalAmount() {
                return TotalAmount;
            }

            public void setTotalAmount(String totalAmount) {
                TotalAmount = totalAmount;
            }

            public String getCreateDate() {
                return CreateDate;
            }

            public void setCreateDate(String createDate) {
                CreateDate = createDate;
            }

        }

    }

}
