package com.zalsatix.datastructure

import java.io.Serializable

/**
 * A chat of the event, handed to the streaming screen so it can float that chat.
 */
class Node(val name: String?) : Serializable
