package com.dratavia.KidReading.bookbook.jsapi.model

/**
 * canIUse argument: {"ability": "network" | "record" | "marketRating" | ...}.
 */
class Ability(var ability: String = "")
