/* Stand-in for the Baidu trace SDK, which no registry serves: the entity whose track is kept. */
package com.baidu.trace;

public class Trace {

    final String entityName;

    public Trace(String entityName) {
        this.entityName = entityName;
    }
}
