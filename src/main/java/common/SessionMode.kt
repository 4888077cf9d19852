/*
 * Three modes with no members; their order fixes the ordinals 0 to 2.
 */
package common

enum class SessionMode { DEFAULT, LOGIN, FIRST_LAUNCH }
