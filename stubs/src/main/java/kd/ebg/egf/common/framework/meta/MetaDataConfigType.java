package kd.ebg.egf.common.framework.meta;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the host platform: the groups of the bank login entries.
 */
@Getter
@AllArgsConstructor
public enum MetaDataConfigType {
    BANK_CONFIG("bank_config"),
    PGP_CONFIG("pgp_config");

    private final String name;
}
