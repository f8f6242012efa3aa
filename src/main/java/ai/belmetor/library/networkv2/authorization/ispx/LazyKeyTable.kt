/*
 * Builds a 145-byte table from one seed value and hands it out through getKeyTable. buildKeyTable
 * derives a chain of Int values, each computed from the one before with KeyTableOps helpers and
 * bit shifts, and writes each value into a scattered set of positions in the buffer. The finished
 * buffer is passed to KeyTableOps.storeKeyTable before it is returned. getKeyTable checks
 * KeyTableOps.loadKeyTable against NotInitialized before and again inside a lock, and it calls
 * buildKeyTable only when both checks see NotInitialized.
 */
package ai.belmetor.library.networkv2.authorization.ispx

object LazyKeyTable {

    /**
     * Each t value depends only on the value before it, and the first depends on the seed. Editing
     * or reordering one step therefore changes every later byte. Any index that no mix call writes
     * keeps the zero that a new ByteArray starts with.
     */
    private fun buildKeyTable(): ByteArray {
        // The size fixes the valid indices at 0 to 144, and 144 is the highest index written (by
        // t11). A mix call with a larger index would throw ArrayIndexOutOfBoundsException.
        val buffer = ByteArray(145)

        // toByte keeps only the low eight bits, so a value such as 0x1FF is stored as 0xFF, which
        // is -1 as a signed byte. The untruncated Int is still what the next step uses.
        fun mix(index: Int, value: Int) {
            buffer[index] = value.toByte()
        }

        // This is the seed of the whole chain, and every later t value is derived from it.
        var value_0x31 = (0x31)

        mix(0, value_0x31)
        mix(6, value_0x31)
        mix(9, value_0x31)
        mix(22, value_0x31)
        mix(24, value_0x31)
        mix(46, value_0x31)
        mix(64, value_0x31)
        mix(73, value_0x31)

        // The shl 3 result can exceed eight bits. That is harmless when storing, because mix
        // truncates, but the full Int feeds t2.
        var t1 = ((KeyTableOps.scramble(value_0x31, 1) shl 3)
                or value_0x31)
        mix(1, t1)
        mix(27, t1)
        mix(32, t1)
        mix(44, t1)
        mix(54, t1)
        mix(74, t1)
        mix(89, t1)

        var t2 = ((KeyTableOps.twist(t1, 28) shl 1)
                or (KeyTableOps.shuffle(KeyTableOps.scramble(t1, 1), 2)))
        mix(2, t2)
        mix(11, t2)
        mix(34, t2)
        mix(129, t2)
        mix(138, t2)
        mix(117, t2)
        mix(124, t2)

        var t3 = (KeyTableOps.twist(t2, 27)
                or (KeyTableOps.scramble(t2, 1)))
        mix(3, t3)
        mix(19, t3)
        mix(59, t3)
        mix(61, t3)
        mix(68, t3)
        mix(75, t3)
        mix(79, t3)
        mix(81, t3)
        mix(95, t3)
        mix(135, t3)
        mix(104, t3)
        mix(109, t3)

        var t4 = (KeyTableOps.blend(t3 ushr 1, 3))
        mix(4, t4)
        mix(5, t4)
        mix(25, t4)
        mix(28, t4)
        mix(31, t4)
        mix(33, t4)
        mix(78, t4)
        mix(82, t4)

        // ORing with a right-shifted copy can only set bits, never clear them. For example, 0x40
        // or (0x40 ushr 5) gives 0x40 or 0x02, which is 0x42.
        var t5 = (t4 or (t4.ushr(5)))
        mix(7, t5)
        mix(23, t5)
        mix(38, t5)
        mix(58, t5)
        mix(92, t5)

        var t6 = (t5.ushr(4).shl(1)
                    or (KeyTableOps.twist(t5 shl 1, 27)))
        mix(8, t6)
        mix(15, t6)
        mix(53, t6)
        mix(65, t6)
        mix(67, t6)
        mix(76, t6)

        var t7 = (KeyTableOps.twist(t6, 27)
                or (KeyTableOps.scramble(t6, 2)))

        mix(85, t7)
        mix(10, t7)

        var t8 = (KeyTableOps.twist(t7 ushr 1, 28)
                    or (KeyTableOps.scramble(t7 shl 1, 3)))
        mix(12, t8)
        mix(13, t8)
        mix(35, t8)
        mix(37, t8)
        mix(43, t8)
        mix(56, t8)
        mix(69, t8)
        mix(90, t8)

        var t9 = (t8 or (t8.ushr(5)))
        mix(14, t9)
        mix(40, t9)
        mix(42, t9)
        mix(47, t9)
        mix(71, t9)

        var t10 = (KeyTableOps.blend(
                KeyTableOps.twist(t9 shl 1, 27),
                    5))
        mix(16, t10)
        mix(51, t10)
        mix(55, t10)
        mix(57, t10)
        mix(70, t10)
        mix(83, t10)
        mix(127, t10)
        mix(128, t10)

        var t11 = (KeyTableOps.blend(
                KeyTableOps.twist(t10, 27).ushr(1), 1))
        mix(17, t11)
        mix(18, t11)
        mix(36, t11)
        mix(39, t11)
        mix(41, t11)
        mix(50, t11)
        mix(60, t11)
        mix(62, t11)
        mix(144, t11)

        var t12 = ((t11.ushr(5).shl(1))
                    or (KeyTableOps.twist(t11, 28)))
        mix(20, t12)
        mix(21, t12)
        mix(45, t12)
        mix(72, t12)
        mix(77, t12)
        mix(80, t12)
        mix(86, t12)
        mix(87, t12)
        mix(91, t12)

        // Doubling can move bit 7 into bit 8. mix drops that bit when storing, but t14 receives
        // the full shifted value.
        var t13 = (t12 shl 1)
        mix(26, t13)
        mix(29, t13)
        mix(66, t13)
        mix(94, t13)

        var t14 = (KeyTableOps.twist(t13, 27)
                .ushr(1))
        mix(30, t14)
        mix(48, t14)
        mix(49, t14)
        mix(88, t14)

        var t15 = (KeyTableOps.blend(t14, 4))
        mix(52, t15)
        mix(63, t15)
        mix(84, t15)
        mix(93, t15)

        var t16 = (KeyTableOps.shuffle(t15 ushr 5, 6))
        mix(96, t16)
        mix(126, t16)

        var t17 = (KeyTableOps.twist(KeyTableOps.blend(KeyTableOps.blend(t16, 1), 1), 28))
        mix(123, t17)
        mix(130, t17)

        var t18 = ((KeyTableOps.twist(t17, 26).ushr(4)) or (t17))
        mix(131, t18)
        mix(139, t18)
        mix(98, t18)
        mix(105, t18)
        mix(116, t18)
        mix(119, t18)

        var t19 = ((KeyTableOps.scramble(t18 ushr 2, 4))
                    or (KeyTableOps.twist(t18 ushr 1, 27)))
        mix(132, t19)
        mix(120, t19)
        mix(143, t19)

        var t20 = (KeyTableOps.twist(t19 shl 1, 26)
                    or (KeyTableOps.scramble(t19 ushr 2, 2)))
        mix(113, t20)
        mix(133, t20)

        var t21 = ((KeyTableOps.twist(t20, 30).ushr(3)) or (KeyTableOps.scramble(t20, 2) shl 5))
        mix(99, t21)
        mix(134, t21)

        var t22 = ((KeyTableOps.blend(KeyTableOps.twist(t21, 27), 1)) or (KeyTableOps.scramble(t21, 4).ushr(2)))
        mix(101, t22)
        mix(136, t22)

        var t23 = (t22 or (KeyTableOps.blend(KeyTableOps.scramble(t22, 2), 1)))
        mix(137, t23)

        var t24 = (KeyTableOps.twist(t23, 28)
                        or (KeyTableOps.shuffle(t23 ushr 6, 2)))
        mix(97, t24)

        var t25 = (KeyTableOps.twist(t24, 27)
                        or (KeyTableOps.shuffle(t24 ushr 5, 2)))
        mix(100, t25)
        mix(107, t25)
        mix(114, t25)

        // Unlike the OR steps around it, xor can clear bits, so t26 may have fewer bits set than
        // t25.
        var t26 = (t25 xor (t25.ushr(4)))
        mix(106, t26)
        mix(102, t26)

        var t27 = (KeyTableOps.shuffle(t26 ushr 2, 2))
        mix(103, t27)

        var t28 = (KeyTableOps.twist(t27, 27)
                        or (KeyTableOps.twist(t27, 28).ushr(3)))
        mix(108, t28)
        mix(115, t28)
        mix(118, t28)

        var t29 = (KeyTableOps.shuffle(KeyTableOps.scramble(t28, 2).shl(3), 2)
                        or (KeyTableOps.scramble(t28, 2) shl 1))
        mix(141, t29)
        mix(121, t29)

        var t30 = ((KeyTableOps.twist(KeyTableOps.blend(t29, 1), 29)) or (t29.ushr(6)))
        mix(122, t30)

        var t31 = (KeyTableOps.blend(
                KeyTableOps.twist(t30, 27), 3)
                            or (KeyTableOps.scramble(t30, 1)))
        mix(110, t31)

        var t32 = (KeyTableOps.blend(KeyTableOps.twist(t31, 27), 2))
        mix(111, t32)

        var t33 = ((KeyTableOps.twist(t32 ushr 1, 29)) or (KeyTableOps.scramble(t32 ushr 2, 2)))
        mix(125, t33)

        var t34 = (KeyTableOps.twist(t33, 27))
        mix(112, t34)

        var t35 = (KeyTableOps.blend(KeyTableOps.blend(t34 shl 1, 2), 4))
        mix(140, t35)

        var t36 = (KeyTableOps.twist(t35, 26)
                        or (KeyTableOps.shuffle(KeyTableOps.scramble(t35, 1).shl(1), 1)))
        mix(142, t36)

        // getKeyTable skips building only when loadKeyTable returns something other than
        // NotInitialized. This store is the step that can let later calls reuse the table instead
        // of building it again.
        KeyTableOps.storeKeyTable(buffer)
        return buffer
    }

    // Returns the cached table, building it under the lock while it is not yet initialized.
    fun getKeyTable(): ByteArray {
        // This fast path takes no lock. The cast assumes that any value other than NotInitialized
        // is a ByteArray, and a different type would throw ClassCastException.
        val existing = KeyTableOps.loadKeyTable()
        if (existing != NotInitialized) return existing as ByteArray

        // Another thread may build and store the table between the first read and getting this
        // lock. The second check stops a second build in that case.
        synchronized(this) {
            val doubleChecked = KeyTableOps.loadKeyTable()
            if (doubleChecked != NotInitialized) return doubleChecked as ByteArray

            // Building inside the lock makes concurrent first callers wait for one build rather
            // than each running buildKeyTable.
            val buffer = buildKeyTable()

            return buffer
        }
    }
}
