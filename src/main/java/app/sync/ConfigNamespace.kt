/*
 * Only these two namespaces exist, and each one carries its string name.
 */
package app.sync

//配置中心读取配置时使用的 namespace
sealed class ConfigNamespace(val name: String) {
    object CommonNamespace : ConfigNamespace("common")
    object AndroidNamespace : ConfigNamespace("android")
}
