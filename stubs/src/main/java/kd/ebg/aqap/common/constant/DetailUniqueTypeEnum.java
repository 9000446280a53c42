package kd.ebg.aqap.common.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the host platform: how a field of the detail unique rule is compared.
 */
@Getter
@AllArgsConstructor
public enum DetailUniqueTypeEnum {
    STRING("string");

    private final String type;
}
