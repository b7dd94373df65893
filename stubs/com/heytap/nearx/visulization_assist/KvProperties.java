// Stand-in for the tracking SDK's key-value properties attached to a collected exception.
package com.heytap.nearx.visulization_assist;

public class KvProperties {
}
