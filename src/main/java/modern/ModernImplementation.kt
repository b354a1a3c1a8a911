package modern

import impl.Implementation

/** The implementation for newer SDK levels. */
class ModernImplementation : Implementation()
