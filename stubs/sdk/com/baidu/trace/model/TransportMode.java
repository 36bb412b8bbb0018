/* Stand-in for the Baidu trace SDK, which no registry serves: how the entity moves. */
package com.baidu.trace.model;

public enum TransportMode {
    driving,
    walking
}
