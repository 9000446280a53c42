package kd.ebg.aqap.common.framework.properties;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: one property item of a bank.
 */
@Data
@AllArgsConstructor
public class PropertyConfigItem {
    private String key;
    private String name;
    private String value;
}
