package kd.ebg.egf.common.framework.lang;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the host platform: a text with its resource key and project.
 */
@Getter
@AllArgsConstructor
public class MultiLangEnumBridge {
    private String description;
    private String key;
    private String project;
}
