/* Stand-in for the Baidu trace SDK, which no registry serves: a pushed message (none is sent). */
package com.baidu.trace.model;

public class PushMessage {
}
