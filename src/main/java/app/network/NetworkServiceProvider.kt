/*
 * Hands lazy() the single NetworkService held by SingletonHolder.
 */
package app.network

internal object NetworkServiceProvider : () -> NetworkService {
    override fun invoke(): NetworkService {
        return NetworkService.SingletonHolder.instance
    }
}
