/*
 * Two cases, a current value and a maximum value.
 */
package common

enum class BrightType { CURRENT, MAX }
