package app.collections

import kotlin.collections.AbstractMutableSet

/**
 * Базовый класс для множеств Map.Entry.
 *
 * Делегирует проверку и удаление записей методам [containsEntry] и [removeEntry].
 *
 * @param E Тип записи
 * @param K Тип ключа
 * @param V Тип значения
 */
abstract class EntrySetBase<E, K, V> : AbstractMutableSet<E>() where E : Map.Entry<K, V> {

    /**
     * Проверяет наличие записи в множестве.
     *
     * @param element Запись для проверки
     * @return true, если запись присутствует
     */
    fun containsElement(element: E): Boolean = containsEntry(element)

    /**
     * Вспомогательный метод для проверки записи (переопределяется в подклассах)
     */
    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean

    /**
     * См. [Collection.contains]
     */
    final override fun contains(element: E): Boolean {
        // Final, so subclasses change the behaviour through `containsEntry` instead.
        return containsElement(element)
    }

    /**
     * См. [MutableCollection.remove]
     */
    final override fun remove(element: E): Boolean {
        // Final, so subclasses must implement `removeEntry`. That method takes any `Map.Entry`,
        // not only `E`.
        return removeEntry(element)
    }

    /**
     * Удаляет запись из коллекции (переопределяется в подклассах)
     */
    abstract fun removeEntry(entry: Map.Entry<*, *>): Boolean
}
