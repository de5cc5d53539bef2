/*
 * Each call only prints one line to standard output and sends nothing, unlike the AdBrix SDK,
 * which records events and uploads them to its servers; setEventUploadCountInterval therefore
 * changes nothing here.
 */
package com.igaworks.v2.core;

import org.json.JSONObject;

/**
 * Stand-in for AdBrix (an analytics service): it prints each event that the game reports.
 */
public final class AdBrixRm {

    private AdBrixRm() {
    }

    public static void print(String event) {
        System.out.println("[AdBrix] " + event);
    }

    public enum AdBrixEventUploadCountInterval { MIN }

    public enum CommonSignUpChannel { Google }

    public enum Currency { KR_KRW }

    public enum CommercePaymentMethod { MobilePayment }

    public static void setEventUploadCountInterval(AdBrixEventUploadCountInterval interval) {
        print("eventUploadCountInterval " + interval);
    }

    public static void event(String name) {
        print("event " + name);
    }

    public static void login(String userId) {
        print("login " + userId);
    }

    public static final class GameProperties {
        public static final class CharacterCreated {
        }
    }

    public static final class Game {
        /**
         * The properties are ignored and only the event name is printed.
         */
        public static void characterCreated(GameProperties.CharacterCreated properties) {
            print("characterCreated");
        }
    }

    public static final class CommonProperties {
        public static final class SignUp {
            private JSONObject properties;

            public void setProperties(JSONObject properties) {
                this.properties = properties;
            }
        }
    }

    public static final class Common {
        public static void signUp(CommonSignUpChannel channel, CommonProperties.SignUp properties) {
            print("signUp " + channel + " " + properties.properties);
        }
    }

    public static final class CommerceCategoriesModel {
        private String category;

        public CommerceCategoriesModel setCategory(String category) {
            this.category = category;
            return this;
        }
    }

    public static final class CommerceProductModel {
        private String productId;
        private String productName;
        private double price;
        private int quantity;
        private double discount;
        private Currency currency;
        private CommerceCategoriesModel category;

        public CommerceProductModel setProductID(String productId) {
            this.productId = productId;
            return this;
        }

        public CommerceProductModel setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public CommerceProductModel setPrice(double price) {
            this.price = price;
            return this;
        }

        public CommerceProductModel setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public CommerceProductModel setDiscount(double discount) {
            this.discount = discount;
            return this;
        }

        public CommerceProductModel setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public CommerceProductModel setCategory(CommerceCategoriesModel category) {
            this.category = category;
            return this;
        }

        @Override
        public String toString() {
            return "{" + productId + " " + productName + " " + quantity + "x" + price + " " + currency
                    + " discount=" + discount + " category=" + (category == null ? null : category.category) + "}";
        }
    }
}
