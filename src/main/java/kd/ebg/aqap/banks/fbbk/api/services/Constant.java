/*
 * Holds this bank version's fixed values: its ID and short name, the GB18030 message encoding, the
 * business code of each service, and the return codes that the response parsers compare against.
 */
package kd.ebg.aqap.banks.fbbk.api.services;

/**
 * @desc: 常量类
 */
public interface Constant {

    String BankVersionID = "FBBK_API";
    String BankShortName = "FBBK";
    String CHARSET = "GB18030";//通讯编码

    String TR_CODE_BALANCE = "balanceQuery";//balance
    String TR_CODE_HIS_BALANCE = "dayBalQryYQAPI";//histBalance
    String TR_CODE_DETAIL = "curDetQryYQAPI";//detail
    String TR_CODE_PAYMENT = "transAcctAPI";//payment
    String TR_CODE_QUERY_PAY = "statusQueryAPI";//queryPayment

    /**
     * The balance parsers stop with an error on any return code other than this one.
     */
    String RET_CODE_SUCCESS = "000000";//统一返回码
    String RET_CODE_DEALING = "050700B0000229999";//查询支付结果：正在处理中
    String RET_CODE_NO_DATA = "060901B00DD000080";//查询支付结果：查询无记录
}
