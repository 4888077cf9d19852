package picker

/**
 * Pending contact pick (request 200001): the bridge that asked and the ScriptData whose callback
 * receives the picked name and phone number.
 */
class AddressPicker(val bridge: Any?, val script: Any?)
