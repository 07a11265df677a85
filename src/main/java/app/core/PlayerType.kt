/*
 * Whether a seat is played by a person or by the computer.
 */
package app.core

enum class PlayerType { Human, AI }
