package com.dranoto.sdk.billing;

/**
 * Hears the outcome of a purchase, a consume or a query.
 */
public interface BillingCallback<T> {

    void onResult(T data);

    /**
     * Code 0 is success; any other code comes with a message, as BillingBase.notifyError names
     * them, or a store's own.
     */
    class Result {
        private final int code;
        private final String message;

        Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The code of a failure; 0 on success.
         */
        public int getResponse() {
            return code;
        }
    }

    final class PurchaseResult extends Result {
        private final String purchaseResult;

        /**
         * A purchase's receipt, encrypted for the server.
         */
        public PurchaseResult(String purchaseResult) {
            super(0, null);
            this.purchaseResult = purchaseResult;
        }

        public PurchaseResult(int code, String message) {
            super(code, message);
            this.purchaseResult = null;
        }

        public String getPurchaseResult() {
            return purchaseResult;
        }
    }

    final class ConsumeResult extends Result {
        private final int successCount;

        public ConsumeResult(int successCount) {
            super(0, null);
            this.successCount = successCount;
        }

        public ConsumeResult(int code, String message) {
            super(code, message);
            this.successCount = 0;
        }

        public boolean isFailed() {
            return !isSuccess();
        }

        public int getSuccessCount() {
            return successCount;
        }
    }

    final class QueryResult extends Result {
        private final String queryResult;

        /**
         * The purchases left to consume, encrypted for the server; null when there are none.
         */
        public QueryResult(String queryResult) {
            super(0, null);
            this.queryResult = queryResult;
        }

        public QueryResult(int code, String message) {
            super(code, message);
            this.queryResult = null;
        }

        public String getQueryResult() {
            return queryResult;
        }
    }
}
