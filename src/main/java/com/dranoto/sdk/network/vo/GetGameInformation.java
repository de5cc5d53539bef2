/*
 * Calls /game/info with no body fields, since no field here has @Param. The answer's data object
 * fills Data, and the nested Notice lists and auth object follow the answer's shape. Until it is
 * filled, each field holds Java's default: null for objects and 0 for flags and cafeId.
 */
package com.dranoto.sdk.network.vo;

import java.util.ArrayList;

/**
 * The game's settings, asked for once by each init.
 */
public class GetGameInformation extends BaseResponse {

    /**
     * Filled from the answer; null until then, so getData() can return null.
     */
    private Data data;

    public GetGameInformation() {
        super("/game/info");
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Bits that switch the SDK's logs on: see FlagChecker.
         */
        private int flags;
        /**
         * Base64 of the server's RSA public key (X.509), for what the SDK encrypts for the server.
         */
        private String publicKey;
        private String termsUrl;
        private String privacyUrl;
        /**
         * NoticeManager.getAll puts these after popupNotices, so on the notice screen they come
         * second.
         */
        private ArrayList<Notice> notices;
        private ArrayList<Notice> popupNotices;
        private NaverAuthValueObject naverAuth;
        private String onestoreAppId;

        public int getFlags() {
            return flags;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public String getTermsUrl() {
            return termsUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public ArrayList<Notice> getNotices() {
            return notices;
        }

        public ArrayList<Notice> getPopupNotices() {
            return popupNotices;
        }

        public NaverAuthValueObject getNaverAuth() {
            return naverAuth;
        }

        public String getOnestoreAppId() {
            return onestoreAppId;
        }

        /**
         * One entry of either list; NoticeActivity shows its title and content on the notice
         * screen.
         */
        public static class Notice {
            private String title;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }
        }

        /**
         * The game's Naver app, for Naver login and the Naver cafe.
         */
        public static class NaverAuthValueObject {
            /**
             * An int, so it reads 0 when the answer has not filled it.
             */
            private int cafeId;
            private String clientId;
            private String clientSecret;
            private String clientName;

            public int getCafeId() {
                return cafeId;
            }

            public String getClientId() {
                return clientId;
            }

            public String getClientSecret() {
                return clientSecret;
            }

            public String getClientName() {
                return clientName;
            }
        }
    }
}
