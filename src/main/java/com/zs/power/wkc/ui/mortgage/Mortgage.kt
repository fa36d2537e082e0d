/*
 * Holds the inputs of a mortgage calculation as optional strings: the commercial and
 * provident-fund amounts and rates, the repayment method and the term.
 */
package com.zs.power.wkc.ui.mortgage

class Mortgage {

    var busRate: String? = null//商业贷款利率
    var busAmount: String? = null//商业贷款金额
    var fundAmount: String? = null//公积金贷款金额
    var fundRate: String? = null//公积金贷款利率
    var way: String? = null//还款方式
    var year: String? = null//贷款年限

    /**
     * Parameters start with way, unlike the field order. Positional callers must follow this
     * order, or values land in the wrong fields.
     */
    constructor(
        way: String? = null,
        busAmount: String? = null,
        busRate: String? = null,
        fundAmount: String? = null,
        fundRate: String? = null,
        year: String? = null
    ) {
        this.busRate = busRate
        this.busAmount = busAmount
        this.fundAmount = fundAmount
        this.fundRate = fundRate
        this.year = year
        this.way = way
    }

}
