/*
 * Callback contract that hands a CustomerDTO to whoever implements getCustomerDTO.
 */
package com.obronix.xinyidaiyyb.callback;

import com.obronix.xinyidaiyyb.bean.CustomerDTO;

public interface UpdataInfoCallback {
    void getCustomerDTO(CustomerDTO dto);
}
