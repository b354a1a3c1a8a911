/*
 * Holds four mutable corner values named left, top, right and bottom, set from a bubble style and
 * layout direction. The nested builder starts all four at cellRadius, and build picks one helper
 * per BubbleStyle. Each helper lowers one or two fields to smallCellRadius, choosing which fields
 * by isLayoutDirectionLTR. The builder owns a single CornerRadii that every helper mutates and
 * returns, so repeated build calls hand back that same object.
 */
package shapes

/**
 * The constructor is private, so outside code gets instances only through the nested builder.
 */
class CornerRadii private constructor (
    private var left: Float,
    private var top: Float,
    private var right: Float,
    private var bottom: Float,
){
    fun getBottom(): Float {
        return bottom
    }

    fun getRight(): Float {
        return right
    }

    fun getLeft(): Float {
        return left
    }

    fun getTop(): Float {
        return top
    }

    fun setBottom(bottom: Float) {
        this.bottom = bottom
    }

    fun setRight(right: Float) {
        this.right = right
    }

    fun setLeft(left: Float) {
        this.left = left
    }

    fun setTop(top: Float) {
        this.top = top
    }

    // Builds the corner radii for a bubble's position and direction
    data class CornerRadiiBuilder(
        private val cellRadius: Float,
        private val smallCellRadius: Float,
        private val direction: BubbleStyle,
        private val isLayoutDirectionLTR: Boolean
    ) {
        private val radii = CornerRadii(cellRadius, cellRadius, cellRadius, cellRadius) // Every corner starts at cellRadius

        private fun applyStartEdge(): CornerRadii {
            if (isLayoutDirectionLTR) radii.setLeft(smallCellRadius) else radii.setTop(smallCellRadius)
            return radii
        }

        private fun applyStartAndEndEdges(): CornerRadii {
            if (isLayoutDirectionLTR) {
                radii.setLeft(smallCellRadius)
                radii.setBottom(smallCellRadius)
            } else {
                radii.setTop(smallCellRadius )
                radii.setRight(smallCellRadius )
            }
            return radii
        }

        private fun applyNoEdges(): CornerRadii {
            return getRadii()
        }

        private fun applyEndEdge(): CornerRadii {
            if (isLayoutDirectionLTR) radii.setBottom(smallCellRadius )
            else radii.setRight(smallCellRadius)
            return radii
        }

        /**
         * Swaps the fields of applyStartEdge: LTR lowers top instead of left, and RTL lowers left
         * instead of top.
         */
        private fun applyStartEdgeInverse(): CornerRadii {
            if (isLayoutDirectionLTR) radii.setTop(smallCellRadius)
            else radii.setLeft(smallCellRadius)
            return radii
        }

        /**
         * Mirrors applyStartAndEndEdges, with LTR and RTL trading field pairs.
         */
        private fun applyOppositeEdges(): CornerRadii {
            if (isLayoutDirectionLTR) {
                radii.setTop(smallCellRadius)
                radii.setRight(smallCellRadius)
            } else {
                radii.setLeft(smallCellRadius )
                radii.setBottom(smallCellRadius)
            }
            return radii
        }

        /**
         * With cellRadius 16 and smallCellRadius 4, INBOUND_MIDDLE in LTR gives left 4, top 16,
         * right 16, bottom 4. In RTL it gives left 16, top 4, right 4, bottom 16. Both SINGLE
         * styles keep all four corners at 16.
         */
        fun build(): CornerRadii {
            return when (direction) {
                BubbleStyle.INBOUND_SINGLE -> applyNoEdges() // Regular corners
                BubbleStyle.INBOUND_TOP -> applyEndEdge()
                BubbleStyle.INBOUND_MIDDLE -> applyStartAndEndEdges()
                BubbleStyle.INBOUND_BOTTOM -> applyStartEdge()

                BubbleStyle.OUTBOUND_SINGLE -> getRadii()
                BubbleStyle.OUTBOUND_TOP -> applyEndEdgeInverse()
                BubbleStyle.OUTBOUND_MIDDLE -> applyOppositeEdges()
                BubbleStyle.OUTBOUND_BOTTOM -> applyStartEdgeInverse()

            }
        }

        private fun getRadii(): CornerRadii {
            return radii
        }

        private fun applyEndEdgeInverse(): CornerRadii {
            if (isLayoutDirectionLTR) radii.setRight(smallCellRadius)
            else radii.setBottom(smallCellRadius)
            return radii
        }

        /**
         * Replaces the data class text, leaving out the current radii.
         */
        override fun toString(): String {
            return "Builder(cellRadius=$cellRadius, smallCellRadius=$smallCellRadius, direction=$direction, isLayoutDirectionLTR=$isLayoutDirectionLTR)"
        }
    }

}
