package kd.ebg.aqap.business.payment.atomic;

import lombok.Data;

/**
 * Stand-in for the host platform: what a pretreatment tells of a payment's job.
 */
@Data
public class BusiImplInfo {
    private String packageKey;
}
