package com.ixtavio.mobad.service.cache;

/** A slot code id or key waiting to be reported. */
final class SlotRequest {
    final String id;

    /**
     * The id is fixed at construction. The same type carries both slot code ids and keys.
     */
    SlotRequest(String id) {
        this.id = id;
    }
}
