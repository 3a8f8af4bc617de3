/*
 * Named subclass of HashMapNull that adds no members of its own.
 */
package com.meltatec.NPC.activity

import com.meltatec.NPC.networks.HashMapNull

class SuccessParamsMap :HashMapNull()
