package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.annotations.Param;

/**
 * Withdraws the logged-in account. Unless immediately, the account can be recovered for a while.
 */
public class Withdraw extends BaseResponse {

    @Param
    private boolean immediately;

    public Withdraw(boolean immediately) {
        super("/user/withdraw");
        this.immediately = immediately;
    }
}
