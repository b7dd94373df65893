package com.heytap.ipswitcher.config

/** Cloud-config service of the IPv6 switch settings. */
interface SwitchConfig
