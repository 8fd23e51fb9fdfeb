/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 * Reads a resource whole; a missing one throws IOException.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class Resource {
    static byte[] read(String name) throws IOException {
        InputStream in = Resource.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
