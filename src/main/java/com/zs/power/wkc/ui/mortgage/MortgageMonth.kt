/*
 * Stores one repayment period: the payment, its principal and interest parts, and the balance
 * left. WKMortgageMonthAdapter multiplies each value by 10000 before showing it.
 */
package com.zs.power.wkc.ui.mortgage

class MortgageMonth {

    var interest = 0.0
    var remainingLoan = 0.0
    var monthlyPayment = 0.0
    var principal = 0.0

    constructor(
        monthlyPayment: Double,
        principal: Double,
        interest: Double,
        remainingLoan: Double
    ) {
        this.interest = interest
        this.remainingLoan = remainingLoan
        this.monthlyPayment = monthlyPayment
        this.principal = principal
    }
}
