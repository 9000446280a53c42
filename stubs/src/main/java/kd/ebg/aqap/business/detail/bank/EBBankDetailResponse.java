package kd.ebg.aqap.business.detail.bank;

import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: the details that a job gives back.
 */
@Data
@AllArgsConstructor
public class EBBankDetailResponse {
    private List<DetailInfo> details;
}
