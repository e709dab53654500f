// Stand-in for the host: a global transformation; entities keep global coordinates, so it is the identity.
package com.renlerex.sae.geometry;

import javax.media.j3d.Transform3D;

public class TransformationMatrix extends Transform3D
{
}
