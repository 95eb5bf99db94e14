package com.zennovex.zennovex

/** Members injection for the chat screens (none of them has injected fields in this app). */
interface ChatComponent
