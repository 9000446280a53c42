package kd.ebg.aqap.business.balance.bank;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: the balances that a job gives back.
 */
@Data
@AllArgsConstructor
public class EBBankBalanceResponse {
    private List<BalanceInfo> balances;
}
