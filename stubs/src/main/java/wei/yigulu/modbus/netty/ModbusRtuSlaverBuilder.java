// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.netty;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import wei.yigulu.modbus.domain.ModbusSlaveDataContainer;
import wei.yigulu.modbus.utils.ModbusRequestDataUtils;
import wei.yigulu.purejavacomm.PureJavaCommBuilder;

/**
 * Modbus RTU slave on a serial port: answers read requests (function codes 1 to 4) for the slave
 * ids its {@link ModbusSlaveDataContainer} holds data for and stays silent for others and for
 * broadcasts. create() holds the port open until it fails or stop() is called.
 */
public class ModbusRtuSlaverBuilder extends PureJavaCommBuilder<ModbusRtuSlaverBuilder> {

    private final ModbusSlaveDataContainer modbusSlaveDataContainer = new ModbusSlaveDataContainer();

    public ModbusRtuSlaverBuilder(String commPortId) {
        super(commPortId);
    }

    public ModbusSlaveDataContainer getModbusSlaveDataContainer() {
        return modbusSlaveDataContainer;
    }

    @Override
    protected int onBytes(byte[] buf, int len) throws IOException {
        try {
            return ModbusRtuMasterBuilder.readRtuFrames(buf, len, true, req -> {
                int id = req[0] & 0xFF;
                byte[] resp = id == 0 ? null : modbusSlaveDataContainer.answer(id, Arrays.copyOfRange(req, 1, req.length - 2));
                if (resp != null) {
                    try {
                        write(ModbusRequestDataUtils.toRtuFrame(id, resp));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            });
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }
}
