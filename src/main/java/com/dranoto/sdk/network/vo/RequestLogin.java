package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Param;

/**
 * Logs in the account that a platform signed in.
 */
public class RequestLogin extends BaseResponse {

    @Param
    private String platform;
    @Param
    private String id;
    @Param
    private String email;

    private Response response;

    public RequestLogin(String platform, String id, String email) {
        super("/user/login");
        this.platform = platform;
        this.id = id;
        this.email = email;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * status is normal, withdraw or blocked. For normal, session is the user's token and id the
     * session's id; for withdraw, session is the key that recovers the account and message the
     * recovery deadline; for blocked, message says why.
     */
    public static class Response {
        private String status;
        private String session;
        private String id;
        private String message;
        private boolean recoverable;

        public String getStatus() {
            return status;
        }

        public String getSession() {
            return session;
        }

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public boolean isRecoverable() {
            return recoverable;
        }
    }
}
