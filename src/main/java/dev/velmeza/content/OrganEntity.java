/*
 * Runs every organ machine from one block entity, choosing its behaviour from the kind of the
 * block it sits in. tick() is throttled by game time, checks multiblock assembly and redstone and
 * neural pauses, then sends control to a per-kind routine that reads the item handler and the
 * water and nutrient tanks, advances progress and reports the result through state(). Presses,
 * crushers and harvesters do not advance on their own tick; instead an adjacent muscle pays ATP,
 * made from biofluid, and drives their progress or a conveyor line. Players act through
 * interact(), automation through the item and fluid port views, and persistent state through the
 * NBT and data component hooks.
 */
package dev.velmeza.content;

import dev.velmeza.Balance;
import dev.velmeza.content.menu.OrganMenu;
import dev.velmeza.content.menu.StorageMenu;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.neural.NeuralNetwork;
import dev.velmeza.recipe.ProcessingRecipe;
import dev.velmeza.registration.Content;
import dev.velmeza.transport.NutrientIntake;
import dev.velmeza.transport.VascularTransfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;

/** Block entity shared by every organ kind; behaviour branches on {@link #kind()}. */
public final class OrganEntity extends BlockEntity {
    /**
     * Counts work cycles toward the recipe's step count. It resets to 0 when a craft completes,
     * when the matched recipe changes, or when the input is taken out by hand.
     */
    public int progress;
    /**
     * ATP banked by payAtp. Biofluid is burnt in FUEL-sized chunks to top it up, and any ATP left
     * after paying a cost carries over to later contractions.
     */
    public int atp;
    public int distributionCursor;
    /**
     * Loading passes this through floorMod 6, so it stays in 0..5. For example, a stored -1
     * becomes 5.
     */
    public int intakeCursor;
    /**
     * Id of the recipe last matched by currentRecipe, or empty when nothing matched. A difference
     * from the current match is what resets progress.
     */
    private String activeRecipe = "";
    /**
     * Key appended to "reason.velmeza." for player readouts. It changes only through state(),
     * which marks the entity dirty only when the key actually differs.
     */
    private String reason = "idle";
    /**
     * getCapacity is overridden to read capacity() live, so the 64000 passed here is replaced by
     * the kind's configured size. The filter admits water only, and every content change marks the
     * entity dirty.
     */
    public final FluidTank water = new FluidTank(64000, f -> f.getFluid() == Fluids.WATER) {
        protected void onContentsChanged() { setChanged(); }
        public int getCapacity() { return capacity(); }
    };
    /**
     * Admits only biofluid. It holds the vat's product, the cultivator's input, the muscles' fuel
     * for ATP and the hearts' pumped fluid.
     */
    public final FluidTank nutrient = new FluidTank(64000, f -> f.getFluid() == Content.BIOFLUID.get()) {
        protected void onContentsChanged() { setChanged(); }
        public int getCapacity() { return capacity(); }
    };
    /**
     * Fermenters, cardiac hearts and reservoirs each read their own Balance setting, and every
     * other kind uses TANK. The value is read on each call rather than cached.
     */
    public int capacity() {
        return kind() == OrganBlock.Kind.FERMENTER ? Balance.FERMENTER_TANK.get() : kind() == OrganBlock.Kind.CARDIAC_HEART ? Balance.CARDIAC_TANK.get() : kind() == OrganBlock.Kind.RESERVOIR ? Balance.RESERVOIR.get() : Balance.TANK.get();
    }
    /**
     * Pushes the kind's capacity into both tanks. It runs at the start of tick(), interact() and
     * external fills, so a fill never meets a stale capacity.
     */
    public void configureTanks() { water.setCapacity(capacity()); nutrient.setCapacity(capacity()); }
    /**
     * One-slot view of slot 0. Inserts pass through to items, so its isItemValid recipe check
     * still applies. Extraction always returns EMPTY, so unprocessed input cannot be pulled back
     * out.
     */
    private final IItemHandler inputPort = new IItemHandler() {
        public int getSlots() { return 1; }
        public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(0); }
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return items.insertItem(0, stack, simulate); }
        public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        public int getSlotLimit(int slot) { return 64; }
        public boolean isItemValid(int slot, ItemStack stack) { return items.isItemValid(0, stack); }
    };
    /**
     * Extract-only view. A harvester exposes all its slots by index, while other kinds map any
     * slot index to output slot 1. insertItem hands the stack back untouched.
     */
    private final IItemHandler outputPort = new IItemHandler() {
        public int getSlots() { return kind() == OrganBlock.Kind.HARVESTER ? items.getSlots() : 1; }
        public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(kind() == OrganBlock.Kind.HARVESTER ? slot : 1); }
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
        public ItemStack extractItem(int slot, int amount, boolean simulate) { return items.extractItem(kind() == OrganBlock.Kind.HARVESTER ? slot : 1, amount, simulate); }
        public int getSlotLimit(int slot) { return 64; }
        public boolean isItemValid(int slot, ItemStack stack) { return false; }
    };
    /**
     * A vat shows two tanks, water at index 0 and biofluid at 1; every other kind shows one
     * biofluid tank. Fills go to water for a vat, to biofluid for heart, reservoir, cultivator and
     * storage, and return 0 otherwise. Drains come only from the biofluid of a vat or reservoir.
     */
    private final IFluidHandler externalFluids = new IFluidHandler() {
        public int getTanks() { return kind()==OrganBlock.Kind.VAT ? 2 : 1; }
        public FluidStack getFluidInTank(int tank) { return kind()==OrganBlock.Kind.VAT && tank==0 ? water.getFluid() : nutrient.getFluid(); }
        public int getTankCapacity(int tank) { return capacity(); }
        public boolean isFluidValid(int tank, FluidStack stack) { return kind()==OrganBlock.Kind.VAT ? tank==0 && water.isFluidValid(stack) : nutrient.isFluidValid(stack); }
        // configureTanks runs first so that a pipe filling before the first tick meets the kind's
        // capacity.
        public int fill(FluidStack resource, IFluidHandler.FluidAction action) { configureTanks(); return kind()==OrganBlock.Kind.VAT ? water.fill(resource, action) : kind()==OrganBlock.Kind.HEART || kind()==OrganBlock.Kind.RESERVOIR || kind()==OrganBlock.Kind.CULTIVATOR || kind()==OrganBlock.Kind.STORAGE ? nutrient.fill(resource, action) : 0; }
        // The stack is first checked as biofluid; only then is the amount drained by the int
        // overload below, which decides by kind.
        public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) { return nutrient.isFluidValid(resource) ? drain(resource.getAmount(), action) : FluidStack.EMPTY; }
        public FluidStack drain(int amount, IFluidHandler.FluidAction action) { return kind() == OrganBlock.Kind.VAT || kind() == OrganBlock.Kind.RESERVOIR ? nutrient.drain(amount, action) : FluidStack.EMPTY; }
    };

    public OrganEntity(BlockPos pos, BlockState state) { super(Content.ORGAN.get(), pos, state); }
    /**
     * Read from the block on every call, with no caching; the cast assumes the entity sits in an
     * OrganBlock.
     */
    public OrganBlock.Kind kind() { return ((OrganBlock)getBlockState().getBlock()).kind; }
    /**
     * These kinds never advance on their own tick. tickMuscle only works a target that returns
     * true here.
     */
    public boolean driven() { return kind() == OrganBlock.Kind.PRESS || kind() == OrganBlock.Kind.CRUSHER || kind() == OrganBlock.Kind.HARVESTER; }
    /**
     * A harvester is output-only from every side. Vats, driven machines, stomachs and cultivators
     * give output on the bottom face and input on the other five. Other kinds expose no item
     * handler.
     */
    public IItemHandler itemPort(Direction side) { if (kind() == OrganBlock.Kind.HARVESTER) return outputPort; return kind() == OrganBlock.Kind.VAT || driven() || kind() == OrganBlock.Kind.STOMACH || kind() == OrganBlock.Kind.CULTIVATOR ? (side == Direction.DOWN ? outputPort : inputPort) : null; }
    /**
     * Kinds not listed here return null and expose no fluid handler at all.
     */
    public IFluidHandler fluidPort() { return kind() == OrganBlock.Kind.VAT || kind() == OrganBlock.Kind.HEART || kind() == OrganBlock.Kind.RESERVOIR || kind() == OrganBlock.Kind.CULTIVATOR || kind() == OrganBlock.Kind.STORAGE ? externalFluids : null; }
    public String reason() { return reason; }

    // Recipe shown to the player: the fermenter's running recipe, otherwise
    // whatever matches the input slot.
    private RecipeHolder<ProcessingRecipe> displayedRecipe() {
        return kind() == OrganBlock.Kind.FERMENTER ? fermentation.recipe() : findRecipe(items.getStackInSlot(0));
    }
    /**
     * A harvester reports the fixed HarvestWork.STEPS. Other kinds report the displayed recipe's
     * steps, or 0 when nothing matches.
     */
    public int recipeSteps() {
        if (kind() == OrganBlock.Kind.HARVESTER) return HarvestWork.STEPS;
        var r = displayedRecipe();
        return r == null ? 0 : r.value().steps();
    }
    public int recipeFluidCost() { var r = displayedRecipe(); return r == null ? 0 : r.value().fluidMb(); }
    public int recipeOutputCount() { var r = displayedRecipe(); return r == null ? 0 : r.value().result().getCount(); }
    /**
     * Clears progress and the remembered recipe together, so the next match starts from zero. A
     * fermenter also cancels its separate fermentation work.
     */
    public void cancelProgress() {
        progress = 0;
        activeRecipe = "";
        if (kind() == OrganBlock.Kind.FERMENTER) fermentation.cancel();
        setChanged();
    }

    /**
     * Keeps recipes whose organ string names this kind and that match the stack, then takes the
     * lowest id as a string. So if "a:x" and "a:y" both match, "a:x" always wins. Returns null
     * without a level or for an empty stack.
     */
    private RecipeHolder<ProcessingRecipe> findRecipe(ItemStack stack) {
        return level == null || stack.isEmpty() ? null : level.getRecipeManager()
            .getAllRecipesFor(Content.PROCESSING.get()).stream()
            .filter(r -> r.value().organ().equals(kind()==OrganBlock.Kind.VAT?"vat":kind()==OrganBlock.Kind.PRESS?"press":kind()==OrganBlock.Kind.CRUSHER?"crusher":kind()==OrganBlock.Kind.STOMACH?"stomach":kind()==OrganBlock.Kind.CULTIVATOR?"cultivator":kind()==OrganBlock.Kind.FERMENTER?"fermenter":""))
            .filter(r -> r.value().matches(new SingleRecipeInput(stack), level))
            .sorted(java.util.Comparator.comparing(r -> r.id().toString())).findFirst().orElse(null);
    }
    /**
     * Re-matches the input on every call. If the id differs from activeRecipe, for example because
     * the input was swapped for another item, progress drops to 0 before the new recipe is
     * returned.
     */
    private RecipeHolder<ProcessingRecipe> currentRecipe() {
        var recipe = findRecipe(items.getStackInSlot(0));
        String id = recipe == null ? "" : recipe.id().toString();
        if (!activeRecipe.equals(id)) {
            progress = 0;
            activeRecipe = id;
            setChanged();
        }
        return recipe;
    }
    /**
     * Capacity is refreshed every tick, but the work below runs only on gated game ticks.
     */
    public void tick() {
        configureTanks();
        // A muscle acts every contractionInterval() ticks, that is 5 for FAST, 20 for EFFICIENT
        // and 10 otherwise. Every other kind acts on ticks divisible by 10.
        if (level.getGameTime() % (kind()==OrganBlock.Kind.MUSCLE ? contractionInterval() : 10) != 0) return;
        if (kind() == OrganBlock.Kind.STORAGE) {
            // Storage only refreshes its structure, every 20 ticks, and skips the pause checks and
            // the switch entirely.
            if (level.getGameTime() % 20 == 0) storage.update();
            return;
        }
        // Assembly is checked before redstone, so a broken cardiac or fermenter structure reports
        // its fault even while powered.
        if (kind() == OrganBlock.Kind.CARDIAC_HEART) {
            String fault = cardiac.assemble();
            if (fault != null) { state(OrganState.BLOCKED, fault); return; }
        }
        if (kind() == OrganBlock.Kind.FERMENTER) {
            String fault = fermenter.assemble();
            if (fault != null) { state(OrganState.BLOCKED, fault); return; }
        }
        // A redstone signal at this block, or a neural pause, puts it to sleep before any per-kind
        // work runs.
        if (level.hasNeighborSignal(worldPosition)) { state(OrganState.DORMANT, "redstone"); return; }
        if (NeuralNetwork.pauses(level, worldPosition)) { state(OrganState.DORMANT, "neural"); return; }
        switch (kind()) {
            case VAT -> tickVat();
            // Press and crusher only report why they cannot run here; their progress is advanced
            // from tickMuscle.
            case PRESS, CRUSHER -> {
                if (currentRecipe() == null) state(OrganState.IDLE, "input");
                else if (!hasMuscle()) state(OrganState.BLOCKED, "muscle");
            }
            case STOMACH, CULTIVATOR -> tickStomach();
            case FERMENTER -> fermentation.tick();
            // Runs only on ticks divisible by 20: it pulls biofluid in, then pumps. If nothing
            // moved, an empty tank reads as starved ("biofluid") and a tank with fluid reads as
            // blocked ("network").
            case HEART -> { if(level.getGameTime() % 20 == 0) { NutrientIntake.pull(this); int moved=VascularTransfer.pump(this); state(moved>0?OrganState.WORKING:nutrient.isEmpty()?OrganState.STARVED:OrganState.BLOCKED, moved>0?"working":nutrient.isEmpty()?"biofluid":"network"); } }
            case MUSCLE -> tickMuscle();
            // Same 20-tick cadence and state mapping as the plain heart, but it pumps from the
            // structure's outlet and facing, capped by CARDIAC_PUMP.
            case CARDIAC_HEART -> { if (level.getGameTime() % 20 == 0) { cardiac.pull(); int moved = VascularTransfer.pumpFrom(this, cardiac.outlet(), cardiac.facing(), Balance.CARDIAC_PUMP.get()); state(moved>0 ? OrganState.WORKING : nutrient.isEmpty() ? OrganState.STARVED : OrganState.BLOCKED, moved>0 ? "working" : nutrient.isEmpty() ? "biofluid" : "network"); } }
            // A reservoir only pulls; it reports working when the pull moved anything and idle
            // otherwise.
            case RESERVOIR -> { if (level.getGameTime() % 20 == 0) { int moved=NutrientIntake.pull(this); state(moved>0?OrganState.WORKING:OrganState.IDLE, moved>0?"working":"idle"); } }
            case HARVESTER -> {
                // A "harvest_crop" wait counts as idle and any other wait as blocked. Only when
                // prepare() returns null is a missing muscle reported.
                String waiting = harvest.prepare();
                if (waiting != null) state(waiting.equals("harvest_crop") ? OrganState.IDLE : OrganState.BLOCKED, waiting);
                else if (!hasMuscle()) state(OrganState.BLOCKED, "muscle");
            }
        }
    }
    /**
     * Checks run in order: a recipe match, a positive fluid yield, room for the biofluid output,
     * enough items, then enough water. The first failure sets state and returns, so a full output
     * tank reports "output" even when the input is short.
     */
    private void tickVat() {
        var holder=currentRecipe(); if(holder==null){ state(OrganState.IDLE,"input"); return; }
        var recipe=holder.value(); var result=new FluidStack(Content.BIOFLUID.get(), recipe.fluidMb());
        if(recipe.fluidMb()<=0) { state(OrganState.BLOCKED,"recipe"); return; }
        if(nutrient.fill(result,IFluidHandler.FluidAction.SIMULATE)!=result.getAmount()) { state(OrganState.BLOCKED,"output"); return; }
        if(items.getStackInSlot(0).getCount()<recipe.inputCount()){state(OrganState.STARVED,"input");return;}
        if(water.getFluidAmount()<recipe.fluidMb()){state(OrganState.STARVED,"water");return;}
        state(OrganState.WORKING,"working");
        // Each 10-tick cycle adds one to progress. With steps = 4 the fourth cycle, 40 game ticks
        // in, consumes inputCount items and fluidMb water, adds fluidMb biofluid and resets
        // progress.
        if(++progress>=recipe.steps()){ items.extractItem(0,recipe.inputCount(),false); water.drain(recipe.fluidMb(),IFluidHandler.FluidAction.EXECUTE); nutrient.fill(result,IFluidHandler.FluidAction.EXECUTE); progress=0;}
        setChanged();
    }
    /**
     * Mirrors tickVat but puts the item result into slot 1: it grows an existing stack or sets a
     * copy into an empty slot. A cultivator also needs a positive fluidMb and that much biofluid,
     * drained only when the craft completes.
     */
    private void tickStomach(){var h=currentRecipe(); if(h==null){state(OrganState.IDLE,"input");return;} var r=h.value(); if(items.getStackInSlot(0).getCount()<r.inputCount()){state(OrganState.STARVED,"input");return;} if(!canOutput(r.result())){state(OrganState.BLOCKED,"output");return;} if(kind()==OrganBlock.Kind.CULTIVATOR&&(r.fluidMb()<=0||nutrient.getFluidAmount()<r.fluidMb())){state(OrganState.STARVED,"biofluid");return;} state(OrganState.WORKING,"working"); if(++progress>=r.steps()){ if(kind()==OrganBlock.Kind.CULTIVATOR) nutrient.drain(r.fluidMb(),IFluidHandler.FluidAction.EXECUTE); items.extractItem(0,r.inputCount(),false); var out=items.getStackInSlot(1); if(out.isEmpty()) items.setStackInSlot(1,r.result().copy()); else{out.grow(r.result().getCount());setChanged();} progress=0;} setChanged(); }
    /**
     * True only when an adjacent, loaded block is a muscle whose FACING points back at this block.
     * A muscle beside the machine but facing elsewhere does not count.
     */
    private boolean hasMuscle(){ for(var d:Direction.values()){var p=worldPosition.relative(d); if(level.hasChunkAt(p)&&level.getBlockEntity(p) instanceof OrganEntity m&&m.kind()==OrganBlock.Kind.MUSCLE&&p.relative(m.getBlockState().getValue(OrganBlock.FACING)).equals(worldPosition)) return true;} return false; }
    public OrganBlock.Strain strain(){ return ((OrganBlock)getBlockState().getBlock()).strain; }
    /**
     * Game ticks between a muscle's contraction attempts, used both by tick() gating and as the
     * duration passed to conveyor marks.
     */
    public int contractionInterval(){ return switch(strain()){case FAST->5; case EFFICIENT->20; default->10;}; }
    /**
     * FAST pays double and EFFICIENT pays half rounded up, with a minimum of 1. With COST = 3 this
     * gives 6, 2 and 3, and with COST = 0 EFFICIENT still pays 1.
     */
    public int contractionCost(){ return switch(strain()){case FAST->Balance.COST.get()*2; case EFFICIENT->Math.max(1,(Balance.COST.get()+1)/2); default->Balance.COST.get();}; }
    /**
     * A conveyor in front takes priority. Otherwise the target must be a loaded, driven organ that
     * is not powered or neurally paused. A harvester is handled by prepare, payment, then
     * contract. A recipe machine is checked like tickStomach, but progress and output change on
     * the target. Each outcome is written to both the muscle and the target.
     */
    private void tickMuscle(){var target=worldPosition.relative(getBlockState().getValue(OrganBlock.FACING));if(level.hasChunkAt(target)&&level.getBlockEntity(target) instanceof MuscleConveyorEntity belt){driveConveyor(belt);return;} if(!level.hasChunkAt(target)||!(level.getBlockEntity(target) instanceof OrganEntity m)||!m.driven()){state(OrganState.BLOCKED,"machine");return;} if(level.hasNeighborSignal(target)){state(OrganState.DORMANT,"redstone");return;}if(NeuralNetwork.pauses(level,target)){state(OrganState.DORMANT,"neural");return;} if(m.kind()==OrganBlock.Kind.HARVESTER){String waiting=m.harvest.prepare();if(waiting!=null){state(OrganState.BLOCKED,waiting);m.state(OrganState.BLOCKED,waiting);return;}if(!payContraction(m))return;m.harvest.contract();state(OrganState.WORKING,"working");m.state(OrganState.WORKING,"working");setChanged();m.setChanged();return;}var h=m.currentRecipe();if(h==null){state(OrganState.IDLE,"input");m.state(OrganState.IDLE,"input");return;}var r=h.value();if(m.items.getStackInSlot(0).getCount()<r.inputCount()){state(OrganState.STARVED,"input");m.state(OrganState.STARVED,"input");return;}if(!m.canOutput(r.result())){state(OrganState.BLOCKED,"output");m.state(OrganState.BLOCKED,"output");return;}if(!payContraction(m))return;if(++m.progress>=r.steps()){m.items.extractItem(0,r.inputCount(),false);var out=m.items.getStackInSlot(1);if(out.isEmpty())m.items.setStackInSlot(1,r.result().copy());else{out.grow(r.result().getCount());m.setChanged();}m.progress=0;}state(OrganState.WORKING,"working");m.state(OrganState.WORKING,"working");setChanged();m.setChanged(); }
    // A driven machine accepts at most one paid contraction every 5 game ticks.
    private boolean payContraction(OrganEntity machine){if(level.getGameTime()-machine.lastContraction>=0&&level.getGameTime()-machine.lastContraction<5)return false;if(!payAtp(contractionCost())){state(OrganState.STARVED,"biofluid");machine.state(OrganState.STARVED,"biofluid");return false;}machine.lastContraction=level.getGameTime();return true;}
    /**
     * Burns FUEL biofluid into ATP units until atp reaches the cost or the tank runs below FUEL.
     * With FUEL = 100, ATP = 10, cost 25 and 250 biofluid, two burns give 20 ATP, leaving 50
     * biofluid, so it returns false. The 20 ATP stays banked.
     */
    private boolean payAtp(int cost){while(atp<cost&&nutrient.getFluidAmount()>=Balance.FUEL.get()){nutrient.drain(Balance.FUEL.get(),IFluidHandler.FluidAction.EXECUTE);atp+=Balance.ATP.get();}if(atp<cost)return false;atp-=cost;return true;}
    /**
     * Builds the line from the belt in front. Length and pause problems are marked on the whole
     * line without spending. A recently stepped line just reports working. step(true) runs before
     * payment and step(false) after; a zero work() from the first stops the cycle with nothing
     * paid. The cost is contractionCost times the line's contractions.
     */
    private void driveConveyor(MuscleConveyorEntity belt){var line=ConveyorLine.of(belt);int ticks=contractionInterval();if(line.tooLong()){state(OrganState.BLOCKED,"conveyor_length");line.mark(OrganState.BLOCKED,"conveyor_length",ticks);return;}var blocked=line.pause();if(blocked!=null){state(OrganState.DORMANT,blocked);line.mark(OrganState.DORMANT,blocked,ticks);return;}if(line.recentlyStepped(level.getGameTime())){state(OrganState.WORKING,"working");return;}var result=line.step(true);if(result.work()==0){OrganState s=result.reason().equals("input")?OrganState.IDLE:OrganState.BLOCKED;state(s,result.reason());line.mark(s,result.reason(),ticks);return;}if(!payAtp(contractionCost()*line.contractions())){state(OrganState.STARVED,"biofluid");line.mark(OrganState.STARVED,"biofluid",ticks);return;}line.step(false);line.segments().getFirst().stepped(level.getGameTime());state(OrganState.WORKING,"working");line.mark(OrganState.WORKING,"working",ticks);setChanged();}
    /**
     * Read by payContraction on the target machine. At Long.MIN_VALUE, gameTime minus it overflows
     * to a negative number, so the first contraction passes the 5-tick check. After that, a second
     * muscle driving the same machine within 5 ticks is refused before paying.
     */
    private long lastContraction=Long.MIN_VALUE;
    /**
     * Needs a non-empty result that fits within its own max stack size, and slot 1 either empty or
     * holding the same item and components with room. For example, 60 held plus 8 more against a
     * max of 64 gives 68, so it returns false.
     */
    private boolean canOutput(ItemStack result){var out=items.getStackInSlot(1);return !result.isEmpty()&&result.getCount()<=result.getMaxStackSize()&&(out.isEmpty()||(ItemStack.isSameItemSameComponents(out,result)&&out.getCount()+result.getCount()<=out.getMaxStackSize()));}
    /**
     * Writes the block STATE only when it differs, using UPDATE_CLIENTS so clients see it. Cardiac
     * and fermenter structures are told whether the new state is WORKING.
     */
    void state(OrganState state,String why){ if(!reason.equals(why)){reason=why;setChanged();} if(getBlockState().getValue(OrganBlock.STATE)!=state) level.setBlock(worldPosition,getBlockState().setValue(OrganBlock.STATE,state),Block.UPDATE_CLIENTS); if(kind()==OrganBlock.Kind.CARDIAC_HEART) cardiac.visual(state==OrganState.WORKING); if(kind()==OrganBlock.Kind.FERMENTER) fermenter.visual(state==OrganState.WORKING); }
    /**
     * Runs only on the server and while the entity is still present; it releases the structure
     * before marking the heart blocked.
     */
    public void cardiacBroken() { if (level != null && !level.isClientSide && !isRemoved()) { cardiac.release(); state(OrganState.BLOCKED, "cardiac_incomplete"); } }
    public void fermenterBroken() { if (level != null && !level.isClientSide && !isRemoved()) { fermenter.release(); state(OrganState.BLOCKED, "fermenter_incomplete"); } }
    /**
     * Sends the break to the handler for this kind. Storage gets the same server-side, not-removed
     * guard inline. Other kinds ignore the call.
     */
    public void structureBroken() { if (kind() == OrganBlock.Kind.CARDIAC_HEART) cardiacBroken(); else if (kind() == OrganBlock.Kind.FERMENTER) fermenterBroken(); else if (kind() == OrganBlock.Kind.STORAGE && level != null && !level.isClientSide && !isRemoved()) { storage.release(); state(OrganState.BLOCKED, "storage_incomplete"); } }
    /**
     * Assembles multiblocks first, so a fault is set before the readout at the end shows it.
     * Storage blocks leave here for their own handler.
     */
    public void interact(Player player, InteractionHand hand) {
        configureTanks();
        if (kind() == OrganBlock.Kind.CARDIAC_HEART) { String fault = cardiac.assemble(); if (fault != null) state(OrganState.BLOCKED, fault); }
        if (kind() == OrganBlock.Kind.FERMENTER) { String fault = fermenter.assemble(); if (fault != null) state(OrganState.BLOCKED, fault); }
        if (kind() == OrganBlock.Kind.STORAGE) { interactStorage(player, hand); return; }
        ItemStack held = player.getItemInHand(hand);
        // Empty hand without crouching opens the machine's interface.
        if (held.isEmpty() && !player.isShiftKeyDown()) {
            // The menu id, the block position and the kind are written to the buffer for the
            // client-side menu.
            player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                    (id, inv, p) -> new OrganMenu(id, inv, this), getBlockState().getBlock().getName()), buf -> { buf.writeBlockPos(worldPosition); buf.writeEnum(kind()); });
            return;
        }
        // Crouching with empty hands pulls out a stack.
        if (player.isShiftKeyDown() && held.isEmpty()) {
            if (kind() == OrganBlock.Kind.FERMENTER) {
                // Outputs first; inputs only once the outputs are empty, which also cancels progress.
                for (int slot : new int[]{3, 4, 5, 0, 1, 2}) {
                    if (items.getStackInSlot(slot).isEmpty()) continue;
                    if (slot < 3) cancelProgress();
                    player.getInventory().placeItemBackInInventory(items.extractItem(slot, 64, false));
                    break;
                }
                return;
            }
            // A harvester gives the player its first non-empty slot, one stack per use.
            if (kind() == OrganBlock.Kind.HARVESTER) {
                for (int i = 0; i < items.getSlots(); i++) {
                    if (!items.getStackInSlot(i).isEmpty()) { player.getInventory().placeItemBackInInventory(items.extractItem(i, 64, false)); break; }
                }
                return;
            }
            // Output slot 1 is emptied first. Taking input from slot 0 also clears progress and
            // activeRecipe, so a reinserted item starts over.
            int slot = items.getStackInSlot(1).isEmpty() ? 0 : 1;
            if (slot == 0) { progress = 0; activeRecipe = ""; }
            player.getInventory().placeItemBackInInventory(items.extractItem(slot, 64, false));
        } else if (held.is(Items.WATER_BUCKET) && kind() == OrganBlock.Kind.VAT && water.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.SIMULATE) == 1000) {
            water.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE); exchange(player, hand, new ItemStack(Items.BUCKET));
        } else if (held.is(Content.BUCKET.get()) && (kind()==OrganBlock.Kind.HEART || kind()==OrganBlock.Kind.RESERVOIR || kind()==OrganBlock.Kind.CULTIVATOR || (kind()==OrganBlock.Kind.CARDIAC_HEART && cardiac.check()==null) || (kind()==OrganBlock.Kind.FERMENTER&&fermenter.check()==null)) && nutrient.fill(new FluidStack(Content.BIOFLUID.get(),1000), IFluidHandler.FluidAction.SIMULATE)==1000) {
            nutrient.fill(new FluidStack(Content.BIOFLUID.get(),1000), IFluidHandler.FluidAction.EXECUTE); exchange(player, hand, new ItemStack(Items.BUCKET));
        } else if (held.is(Items.BUCKET) && (kind()==OrganBlock.Kind.VAT || kind()==OrganBlock.Kind.HEART || kind()==OrganBlock.Kind.RESERVOIR || kind()==OrganBlock.Kind.CULTIVATOR || kind()==OrganBlock.Kind.CARDIAC_HEART || kind()==OrganBlock.Kind.FERMENTER) && nutrient.getFluidAmount()>=1000) {
            nutrient.drain(1000, IFluidHandler.FluidAction.EXECUTE); exchange(player, hand, new ItemStack(Content.BUCKET.get()));
        } else if (!held.isEmpty() && items.isItemValid(0, held)) {
            ItemStack remainder = held.copyWithCount(1);
            for (int slot = 0; slot < (kind() == OrganBlock.Kind.FERMENTER ? 3 : 1) && !remainder.isEmpty(); slot++) remainder = items.insertItem(slot, remainder, false);
            if (remainder.isEmpty() && !player.getAbilities().instabuild) held.shrink(1);
        }
        // Every path except storage and menu opening ends here, showing state, reason, tank
        // levels, ATP, progress and the slot 0 and 1 counts on the action bar.
        player.displayClientMessage(Component.translatable("status.velmeza.readout", Component.translatable("state.velmeza."+getBlockState().getValue(OrganBlock.STATE).getSerializedName()), Component.translatable("reason.velmeza."+reason), nutrient.getFluidAmount(), water.getFluidAmount(), atp, progress, items.getStackInSlot(0).getCount(), items.getStackInSlot(1).getCount()), true);
        setChanged();
    }
    /**
     * In creative nothing changes. Otherwise one item is used; if the hand is now empty the result
     * takes its place, else the result goes into the inventory.
     */
    private static void exchange(Player p, InteractionHand h, ItemStack result) { if(p.getAbilities().instabuild) return; var held=p.getItemInHand(h); held.shrink(1); if(held.isEmpty()) p.setItemInHand(h,result); else p.getInventory().placeItemBackInInventory(result); }
    /**
     * Server only. Each slot is dropped into the world and then cleared.
     */
    public void dropContents() { if (level == null || level.isClientSide) return; for (int slot = 0; slot < items.getSlots(); slot++) { Block.popResource(level, worldPosition, items.getStackInSlot(slot)); items.setStackInSlot(slot, ItemStack.EMPTY); } }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        // Shared fields are saved for every kind. Harvest, fermentation and storage state are
        // added only for their own kind, and loadAdditional reads them under the same conditions.
        super.saveAdditional(tag, lookup); tag.put("items", items.serializeNBT(lookup)); tag.put("water", water.writeToNBT(lookup, new CompoundTag())); tag.put("nutrient", nutrient.writeToNBT(lookup, new CompoundTag())); tag.putInt("progress", progress); tag.putInt("atp", atp); tag.putInt("cursor", distributionCursor); tag.putInt("intakeCursor", intakeCursor); tag.putString("recipe", activeRecipe); tag.putString("reason",reason); if(kind()==OrganBlock.Kind.HARVESTER)harvest.save(tag); if(kind()==OrganBlock.Kind.FERMENTER)fermentation.save(tag,lookup); if(kind()==OrganBlock.Kind.STORAGE)storage.save(tag,lookup);
    }
    /**
     * progress and atp are clamped to at least 0, and intakeCursor is wrapped into 0..5.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) { super.loadAdditional(tag, lookup); items.deserializeNBT(lookup, tag.getCompound("items")); water.readFromNBT(lookup, tag.getCompound("water")); nutrient.readFromNBT(lookup, tag.getCompound("nutrient")); progress = Math.max(0, tag.getInt("progress")); atp = Math.max(0, tag.getInt("atp")); distributionCursor = tag.getInt("cursor"); intakeCursor = Math.floorMod(tag.getInt("intakeCursor"),6); activeRecipe = tag.getString("recipe"); reason = tag.getString("reason"); if(kind()==OrganBlock.Kind.HARVESTER)harvest.load(tag); if(kind()==OrganBlock.Kind.FERMENTER)fermentation.load(tag,lookup); if(kind()==OrganBlock.Kind.STORAGE)storage.load(tag,lookup); }
    /**
     * Every helper is built for every kind, with this entity passed in, but each is only ticked,
     * saved or loaded when kind() matches.
     */
    public final HarvestWork harvest = new HarvestWork(this); public final CardiacStructure cardiac = new CardiacStructure(this); public final FermenterStructure fermenter = new FermenterStructure(this); public final FermentationWork fermentation = new FermentationWork(this); public final StorageStructure storage = new StorageStructure(this);
    /**
     * Field initializers run after super(...) has stored the block state, so kind() works here. It
     * sizes the handler at 9 slots for a harvester, 6 for a fermenter and 2 otherwise.
     */
    public final net.neoforged.neoforge.items.ItemStackHandler items = new net.neoforged.neoforge.items.ItemStackHandler(kind() == OrganBlock.Kind.HARVESTER ? 9 : kind() == OrganBlock.Kind.FERMENTER ? 6 : 2) {
        // A fermenter accepts recipe inputs in slots 0 to 2. Processing kinds accept them only in
        // slot 0. Slots that no check here accepts, such as output slot 1, refuse insertion
        // through this handler, though setStackInSlot still writes them directly.
        @Override public boolean isItemValid(int slot, ItemStack stack) { if(kind()==OrganBlock.Kind.FERMENTER) return slot<3&&findRecipe(stack)!=null; return slot==0&&(kind()==OrganBlock.Kind.VAT||driven()||kind()==OrganBlock.Kind.STOMACH||kind()==OrganBlock.Kind.CULTIVATOR)&&findRecipe(stack)!=null; }
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };
    /**
     * An empty hand opens the storage menu. A biofluid bucket fills the tank if all 1000 mB fit.
     * Anything else shows the reason while storage is unavailable, or otherwise inserts a copy of
     * the whole stack and leaves the remainder in hand, unchanged in creative.
     */
    private void interactStorage(Player player, InteractionHand hand) { ItemStack held=player.getItemInHand(hand); if(held.isEmpty()){player.openMenu(new net.minecraft.world.SimpleMenuProvider((id,inv,p)->new StorageMenu(id,inv,this),getBlockState().getBlock().getName()),b->b.writeBlockPos(worldPosition));return;} if(held.is(Content.BUCKET.get())){var fluid=new FluidStack(Content.BIOFLUID.get(),1000); if(nutrient.fill(fluid,IFluidHandler.FluidAction.SIMULATE)==1000){nutrient.fill(fluid,IFluidHandler.FluidAction.EXECUTE);exchange(player,hand,new ItemStack(Items.BUCKET));} return;} if(!storage.available()){player.displayClientMessage(Component.translatable("reason.velmeza."+reason),true);return;} var remainder=storage.inventory().insert(held.copy(),false); if(!player.getAbilities().instabuild) held.setCount(remainder.getCount()); }
    /**
     * Copies stored cells into the STORED_CELLS component only for a non-empty storage block, so
     * the cells stay on the dropped item.
     */
    @Override protected void collectImplicitComponents(DataComponentMap.Builder components) { super.collectImplicitComponents(components); if(kind()==OrganBlock.Kind.STORAGE&&!storage.inventory().isEmpty()) components.set(Content.STORED_CELLS.get(),storage.inventory().export()); }
    /**
     * Restores stored cells from the component when a storage block is placed from such an item.
     */
    @Override protected void applyImplicitComponents(BlockEntity.DataComponentInput input) { super.applyImplicitComponents(input); var stored=input.get(Content.STORED_CELLS.get()); if(kind()==OrganBlock.Kind.STORAGE&&stored!=null) storage.inventory().restore(stored); }
    /**
     * Only the "storage" key is removed here; the cells travel through the STORED_CELLS component
     * instead.
     */
    @Override public void removeComponentsFromTag(CompoundTag tag) { tag.remove("storage"); }
}
